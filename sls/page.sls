; The sections a page's PARAMs cannot give: the fields of sls/viewer.html and its popup menu items.
[Name]
Label = Name
LabelPosition = 130 0
DataBundle = Data
DataSource = 3
LinkToURL = http://localhost/quote?code=%n&name=%s&bid=%2f22
URLTargetWindow = quote
[Last]
Label = Last
LabelPosition = 180 0
DataRightAlign = true
DataBundle = Data
DataSource = 6
JSCall = showQuote('%n','%s',%x,%y)
[Change]
Label = Change
LabelPosition = 230 0
DataRightAlign = true
DataBundle = Data
DataSource = 11
JSCall = hover('%n','%s')
JSCallHover = true
JSCallHoverWait = 500
[Bid]
Label = Bid
LabelPosition = 280 0
DataRightAlign = true
DataBundle = Data
DataSource = 22
[Ask]
Label = Ask
LabelPosition = 330 0
DataRightAlign = true
DataBundle = Data
DataSource = 25
[Data]
FontName = Dialog 11
[Chart]
Label = Chart
LinkToURL = http://localhost/chart?code=%n
URLTargetWindow = chart
[Trade]
Label = Trade
JSCall = trade('%n','%s')
[More]
Label = More
MenuList = News
[News]
Label = News
LinkToURL = http://localhost/news?code=%n&bid=%2f22
