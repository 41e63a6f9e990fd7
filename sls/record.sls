; Record mode: the fields of one record at their positions.
; Start: java --limit-modules java.se -cp target/classes net.Valnovan.Viewer.Viewer sls/record.sls
[Slingshot]
URL = http://127.0.0.1:8000/PRICES
Record = BHP
Fields = Name Last Bid Ask
[Name]
DataSource = 3
DataPosition = 10 20
DataBundle = Big
[Last]
Label = Last
LabelPosition = 10 50
LabelBundle = Small
DataPosition = 60 50
DataBundle = Small
DataSource = 6
[Bid]
Label = Bid
LabelPosition = 10 75
LabelBundle = Small
DataPosition = 60 75
DataBundle = Small
DataSource = 22
[Ask]
Label = Ask
LabelPosition = 10 100
LabelBundle = Small
DataPosition = 60 100
DataBundle = Small
DataSource = 25
[Big]
FontName = Dialog 16 bold
CellWidth = 200
[Small]
FontName = Dialog 12
CellWidth = 60
